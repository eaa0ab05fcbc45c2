// Replacement of the TV app's backend (not available here): the REST API that the app's api/ classes call
// and its socket.io server, on one port (PORT, default 3000). Gyms, branches, media records and files
// come from data.json; devices and pending pairings are kept in memory.
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const api = data.apiPrefix;
const devices = new Map();   // _id -> device
const pending = new Map();   // token -> { secret, registrationID }

const randomHex = (bytes) => crypto.randomBytes(bytes).toString('hex');
const pick = (object, keys) => Object.fromEntries(keys.map((key) => [key, object[key]]));

function send(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body));
}

function sendFile(res, file, type) {
  fs.readFile(path.join(__dirname, file), (err, bytes) => {
    if (err) return send(res, 404, { message: 'File not found' });
    res.writeHead(200, { 'Content-Type': type });
    res.end(bytes);
  });
}

function newPairing(registrationID) {
  const credentials = { token: randomHex(8), secret: randomHex(16) };
  pending.set(credentials.token, { secret: credentials.secret, registrationID });
  console.log(`pairing for ${registrationID}: token=${credentials.token}&secret=${credentials.secret}`);
  return credentials;
}

// What the gym admin's phone does after scanning the QR code: creates the device and pushes it to the TV.
function pair(body) {
  const pairing = pending.get(body.token);
  if (!pairing || pairing.secret !== body.secret) return [403, { message: 'Invalid token or secret' }];
  const branch = data.branches.find((b) => b._id === body.branchId);
  if (!branch) return [404, { message: 'Unknown branch' }];
  const gym = data.gyms.find((g) => g._id === branch.gymId);
  pending.delete(body.token);
  const device = {
    _id: randomHex(12), name: body.name || 'TV', type: 'tv', deviceID: pairing.registrationID,
    token: body.token, secret: body.secret, deletedAt: null, gymId: gym._id, branchId: branch._id,
    gym: [pick(gym, ['name', 'email', 'phone', 'address', 'logoFileID', 'logoPlaceholderColor'])],
    branch: [pick(branch, ['name', 'email', 'phone', 'address'])],
  };
  devices.set(device._id, device);
  io.to(body.token).emit('deviceReg-response', device);
  return [200, device];
}

// The branch's active published records, with each HLS file's playlist path under the stream base.
function publishedRecords(branchId) {
  return data.records.filter((r) => r.branchId === branchId && r.active && r.published).map((record) => ({
    ...record,
    mediarecords: record.mediarecords.map((media) => media.urlType !== 'hls' ? media : {
      ...media,
      file: [{ secondaryStorageDetail: { outPutFilePath: path.relative('files/hls', data.files[media.fileID].path) } }],
    }),
  }));
}

function route(req, res, body) {
  const url = new URL(req.url, `http://${req.headers.host}`);
  const at = (method, pattern) => req.method === method && url.pathname.match(pattern);
  let m;
  if ((m = at('POST', `^${api}/register/device/([^/]+)$`))) {
    if (m[1] !== data.authToken) return send(res, 401, { message: 'Invalid app token' });
    const device = [...devices.values()].find((d) => d.deviceID === body.deviceRegistrationID && !d.deletedAt);
    return send(res, 200, device ? { device } : newPairing(body.deviceRegistrationID));
  }
  if (at('GET', `^${api}/generate/qr/credentials$`)) {
    return send(res, 200, newPairing(url.searchParams.get('deviceRegistrationID')));
  }
  if (at('POST', `^${api}/pair$`)) return send(res, ...pair(body));
  if ((m = at('GET', `^${api}/device/([^/]+)$`))) {
    return send(res, 200, devices.get(m[1]) || { message: 'Device not found' });
  }
  if ((m = at('DELETE', `^${api}/device/([^/]+)$`))) {
    const device = devices.get(m[1]);
    if (!device) return send(res, 404, { message: 'Device not found' });
    device.deletedAt = new Date().toISOString();
    return send(res, 200, device);
  }
  if (at('GET', `^${api}/stream-urls$`)) {
    return send(res, 200, [{ type: 'videoStream', url: `http://${req.headers.host}/hls` }]);
  }
  if ((m = at('GET', `^${api}/screen-app/active/published-records/([^/]+)$`))) {
    const token = url.searchParams.get('token');
    const device = [...devices.values()].find((d) => d.token === token && !d.deletedAt);
    if (!device || device.secret !== url.searchParams.get('secret') || device.branchId !== m[1]) {
      return send(res, 401, { message: 'Invalid device credentials' });
    }
    return send(res, 200, publishedRecords(m[1]));
  }
  if ((m = at('GET', `^${data.mediaPrefix}/media/file/([^/]+)$`))) {
    const file = data.files[m[1]];
    return file ? sendFile(res, file.path, file.type) : send(res, 404, { message: 'File not found' });
  }
  if ((m = at('GET', '^/hls/([\\w/.-]+\\.m3u8)$')) && !m[1].includes('..')) {
    return sendFile(res, path.join('files/hls', m[1]), 'application/vnd.apple.mpegurl');
  }
  send(res, 404, { message: 'Not found' });
}

const server = http.createServer((req, res) => {
  let text = '';
  req.on('data', (chunk) => (text += chunk));
  req.on('end', () => {
    let body = {};
    try {
      body = text ? JSON.parse(text) : {};
    } catch (e) {
      return send(res, 400, { message: 'Invalid JSON' });
    }
    console.log(req.method, req.url);
    route(req, res, body);
  });
});

const io = new Server(server);
io.on('connection', (socket) => socket.on('join', (token) => {
  socket.join(String(token));
  console.log('join', token);
}));

server.listen(Number(process.env.PORT || 3000), () => {
  console.log(`backend listening on http://localhost:${server.address().port}`);
});
