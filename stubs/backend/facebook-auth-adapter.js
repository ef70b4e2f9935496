// Stand-in "facebook" auth adapter for parse-server: Facebook's own check needs Facebook's servers,
// so the authData that the app's Facebook stand-in links (id, access_token, expiration_date) is
// accepted as it is.
module.exports = {
  validateAuthData() {
    return Promise.resolve();
  },

  validateAppId() {
    return Promise.resolve();
  },
};
