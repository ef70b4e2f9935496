// Local stand-in for the hosted Parse backend the app was written for: the real parse-server on
// a local PostgreSQL, mounted at http://localhost:1337/parse, with settings that match the hosted
// service (client class creation, readable users and e-mails, client push from this machine) and
// file-writing mail and push adapters. Started by server.sh. Cloud code does what the hosted
// service did for the app: a user's FacebookID follows the user's Facebook link
// (authData.facebook.id; set on link, removed on unlink); a user query for FacebookID in an empty
// list answers no users (parse-server's PostgreSQL adapter reads that as "FacebookID is unset");
// and a deleted user's messages (sent or received) and posts go with the user.
const fs = require('fs');
const path = require('path');

const DATA_DIR = process.env.DATA_DIR || path.join(__dirname, 'data');
// parse-server's logs (./logs) and the fs files adapter (./files) go under the working directory,
// so it is the data dir; this must happen before parse-server is loaded.
fs.mkdirSync(DATA_DIR, { recursive: true });
process.chdir(DATA_DIR);

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const createMailAdapter = require('./mail-adapter');
const createPushAdapter = require('./push-adapter');

const PORT = 1337;
const MASTER_KEY = process.env.PARSE_MASTER_KEY || 'masterKey';
const SERVER_URL = 'http://localhost:' + PORT + '/parse';

async function main() {
  const server = new ParseServer({
    appId: 'YOUR_PARSE_APPLICATION_ID',
    clientKey: 'YOUR_PARSE_CLIENT_KEY',
    masterKey: MASTER_KEY,
    serverURL: SERVER_URL,
    publicServerURL: SERVER_URL,
    appName: 'Lanvenix',
    databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/parse',
    filesAdapter: new FSFilesAdapter(),
    emailAdapter: createMailAdapter(process.env.MAIL_FILE || path.join(DATA_DIR, 'mail.log')),
    push: { adapter: createPushAdapter(process.env.PUSH_FILE || path.join(DATA_DIR, 'push.log')) },
    auth: { facebook: { module: path.join(__dirname, 'facebook-auth-adapter.js') } },
    allowClientClassCreation: true,
    enforcePrivateUsers: false,
    // Nothing hidden on users: other users' e-mails stay readable. Without the owner exemption
    // parse-server does not merge its default (e-mail hidden) back in.
    protectedFields: { _User: { '*': [] } },
    protectedFieldsOwnerExempt: false,
    cloud: Parse => {
      Parse.Cloud.beforeSave(Parse.User, request => {
        const user = request.object;
        // A new user starts with an empty friends list, as the app reads one (the feed waits for it).
        if (!request.original && user.get('Friends') === undefined) {
          user.set('Friends', []);
        }
        // FacebookID, which the app's Facebook friends search reads, follows the Facebook link.
        const authData = user.get('authData');
        if (authData && 'facebook' in authData) {
          if (authData.facebook) {
            user.set('FacebookID', authData.facebook.id);
          } else {
            user.unset('FacebookID');
          }
        }
      });
      Parse.Cloud.beforeFind(Parse.User, request => {
        const facebookId = request.query.toJSON().where.FacebookID;
        if (facebookId && Array.isArray(facebookId.$in) && facebookId.$in.length === 0) {
          // Every user has an objectId, so this matches none.
          request.query.doesNotExist('objectId');
        }
      });
      // The user's messages and posts go with the account (the app deletes only the user).
      Parse.Cloud.afterDelete(Parse.User, async request => {
        const user = request.object;
        const remove = query => query.each(row => row.destroy({ useMasterKey: true }), { useMasterKey: true });
        await remove(Parse.Query.or(
          new Parse.Query('Message').equalTo('FromUser', user),
          new Parse.Query('Message').equalTo('ToUser', user)
        ));
        await remove(new Parse.Query('Posts').equalTo('owner', user));
      });
    },
  });
  await server.start();

  const app = express();
  // Client push: parse-server always wants the master key on /push, so requests from this machine
  // get it added here.
  app.post('/parse/push', (req, res, next) => {
    const ip = req.socket.remoteAddress;
    if (ip === '127.0.0.1' || ip === '::1' || ip === '::ffff:127.0.0.1') {
      req.headers['x-parse-master-key'] = MASTER_KEY;
    }
    next();
  });
  app.use('/parse', server.app);
  app.listen(PORT, '127.0.0.1', () => {
    console.log('parse-server running on ' + SERVER_URL);
  });
}

main().catch(error => {
  console.error(error);
  process.exit(1);
});
