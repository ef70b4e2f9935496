// Stand-in e-mail adapter for parse-server: instead of sending mail it appends each message
// (one JSON object per line: to, subject, text) to MAIL_FILE, so a reset link can be read back.
const fs = require('fs');
const path = require('path');

function createMailAdapter(mailFile) {
  fs.mkdirSync(path.dirname(mailFile), { recursive: true });

  function sendMail({ to, subject, text }) {
    fs.appendFileSync(mailFile, JSON.stringify({ to, subject, text }) + '\n');
    return Promise.resolve();
  }

  function sendPasswordResetEmail({ link, appName, user }) {
    return sendMail({
      to: user.get('email') || user.get('username'),
      subject: 'Password Reset for ' + appName,
      text: 'Hi,\n\nYou requested to reset your password for ' + appName +
        '.\n\nClick here to reset it:\n' + link,
    });
  }

  return { sendMail, sendPasswordResetEmail };
}

module.exports = createMailAdapter;
