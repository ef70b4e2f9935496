// Stand-in push adapter for parse-server (device push services are not rebuilt): appends each push
// it is handed (one JSON object per line: pushStatus id, data, and the installations' objectId,
// deviceType, deviceToken, channels) to PUSH_FILE and reports every device as transmitted.
const fs = require('fs');
const path = require('path');

function createPushAdapter(pushFile) {
  fs.mkdirSync(path.dirname(pushFile), { recursive: true });

  return {
    getValidPushTypes() {
      return ['android', 'ios'];
    },

    send(body, installations, pushStatus) {
      const devices = installations.map(i => ({
        objectId: i.objectId,
        deviceType: i.deviceType,
        deviceToken: i.deviceToken,
        channels: i.channels,
      }));
      fs.appendFileSync(pushFile, JSON.stringify({ pushStatus, data: body.data, installations: devices }) + '\n');
      return Promise.resolve(installations.map(i => ({
        device: { deviceType: i.deviceType, deviceToken: i.deviceToken },
        transmitted: true,
      })));
    },
  };
}

module.exports = createPushAdapter;
