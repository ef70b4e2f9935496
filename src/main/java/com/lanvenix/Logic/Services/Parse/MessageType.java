/*
 * Integer codes for message kinds, which Message writes under the MessageType key, plus a holder
 * for one such code. The constructor accepts any int without checking it against these values.
 */
package com.lanvenix.Logic.Services.Parse;

import com.lanvenix.Logic.Services.Interface.IMessageType;

public class MessageType implements IMessageType {
    public static int Undefined = 0;
    public static int Text = 1;
    public static int Sticker = 2;
    public static int Photo = 3;
    public static int DrawWithFile = 4;
    public static int DrawWithoutFile = 5;
    public static int Video = 6;


    private int type;

    public MessageType(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return this.type;
    }
}
