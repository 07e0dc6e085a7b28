// Stand-in for the launcher's backend (the real one commands a fleet of pods) and its socket.io
// push server, in one process on loopback. It answers the API from data.json beside it, serves
// files of its own under /files/, and relays pushes posted to /stub/push to the connected pods.
// Run: node server.js [port]   (default 18480)
const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');
const data = require('./data.json');

const port = Number(process.argv[2] || process.env.PORT || 18480);
const self = `http://127.0.0.1:${port}`;
const reports = [];

// Relative file URLs in data.json point at this server.
const withUrl = (app) => ({ ...app, apkUrl: app.apkUrl.startsWith('/') ? self + app.apkUrl : app.apkUrl });
const ok = (payload) => ({ code: 200, msg: 'ok', data: payload });

const routes = {
  'GET /pod/nettyHost': () => ok(self),
  'GET /pod/img': (body, query) => ok({ nowImg: data.imgIds[query.get('podCode')] || '' }),
  'GET /app/channelSwitch': () => ok(data.channelSwitch),
  'GET /app/launcherMarketList': () => ok(data.marketList.map(withUrl)),
  'GET /launcher/latest': () => ok(withUrl(data.latest)),
  'POST /app/userAppTop': (body) => {
    const page = body.page || 1, size = body.size || 20;
    const top = data.apps.filter((app) => (body.apps || []).includes(app.appPkg)).map(withUrl);
    return ok(top.slice((page - 1) * size, page * size));
  },
  'POST /pod/runCommand': (body) => { console.log(`runCommand on ${body.podCodes}: ${body.command}`); return ok(true); },
  'POST /push/register': (body) => { console.log(`push register ${JSON.stringify(body)}`); return ok(true); },
  'POST /task/report': (body) => { console.log(`task report ${JSON.stringify(body)}`); reports.push(body); return ok(true); },
  'GET /stub/reports': () => reports,
  'POST /stub/push': (body, query) => {
    const target = query.get('podCode') ? io.to(query.get('podCode')) : io;
    const delivered = query.get('podCode') ? (io.sockets.adapter.rooms.get(query.get('podCode')) || new Set()).size : io.engine.clientsCount;
    target.emit('push', body);
    console.log(`push to ${query.get('podCode') || 'all'} (${delivered} pods): ${JSON.stringify(body)}`);
    return { delivered };
  },
};

// A file of the name's own bytes: 64 KiB, the same every time.
function fileBytes(name) {
  const chunks = [];
  for (let i = 0; i < 2048; i++) chunks.push(crypto.createHash('sha256').update(`${name}:${i}`).digest());
  return Buffer.concat(chunks);
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, self);
  if (req.method === 'GET' && url.pathname.startsWith('/files/')) {
    const bytes = fileBytes(url.pathname.slice('/files/'.length));
    res.writeHead(200, { 'Content-Type': 'application/octet-stream', 'Content-Length': bytes.length });
    return res.end(bytes);
  }
  let body = '';
  req.on('data', (chunk) => (body += chunk));
  req.on('end', () => {
    const route = routes[`${req.method} ${url.pathname}`];
    if (!route) {
      res.writeHead(404, { 'Content-Type': 'application/json' });
      return res.end(JSON.stringify({ code: 404, msg: `no route ${req.method} ${url.pathname}` }));
    }
    let answer;
    try {
      answer = route(body ? JSON.parse(body) : {}, url.searchParams);
    } catch (e) {
      res.writeHead(400, { 'Content-Type': 'application/json' });
      return res.end(JSON.stringify({ code: 400, msg: String(e) }));
    }
    res.writeHead(200, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(answer));
  });
});

const io = new Server(server);
io.on('connection', (socket) => {
  const pod = socket.handshake.query.podCode || '';
  socket.join(pod);
  console.log(`pod ${pod} connected`);
  socket.on('disconnect', () => console.log(`pod ${pod} disconnected`));
});

server.listen(port, '127.0.0.1', () => console.log(`backend stand-in on ${self}`));
