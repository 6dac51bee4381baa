// Stand-in for the bundled web app (the app's assets folder nodejs-project/, which the app copies
// to files/nodejs-project and runs with Node.js). Node's own modules only. It serves, on port 5000
// of this machine: GET /check (the app waits for {"status":"success"}), GET / (a small page that
// drives the app's Android.* bridge) and a WebSocket at / that sends one text line and closes.
// Arguments from the app: <external files dir> <platform> <api level>.
const http = require('http');
const crypto = require('crypto');
const pkg = require('./package.json');

const PORT = 5000;
const [filesDir, platform, apiLevel] = process.argv.slice(2);

const page = `<!doctype html>
<html><head><meta name="viewport" content="width=device-width"><title>Web app ${pkg.version}</title></head>
<body style="background:#000;color:#fff;font-family:sans-serif">
<h1>Web app ${pkg.version}</h1>
<p>Running on ${platform} ${apiLevel}, files in ${filesDir}</p>
<button onclick="Android.toastMessage('Hello from the web app')">Toast</button>
<button onclick="Android.load(prompt('Video URL'))">Play video</button>
<button onclick="Android.share('Web app', 'Have a look', location.href)">Share</button>
<button onclick="Android.prepareAndLoadAd(); Android.loadAdJS('rewarded-key', 'r')">Rewarded ad</button>
<button onclick="Android.startForegroundMagicPortal()">Start portal</button>
<button onclick="Android.stopForegroundMagicPortal()">Stop portal</button>
<pre id="log"></pre>
<script>
  var isApp = false, closedError = false;
  function log() { document.getElementById('log').textContent += [].join.call(arguments, ' ') + '\\n'; }
  function handleNotifs(type, id) { log('notification', type, id); }
  function redirectNoti(title, body, id, type, imageUrl, musicImg) { log('message', title, body, id, type); }
  function filterUrl(data) { log('link', JSON.stringify(data)); }
  function stopMagicPortal() { log('portal stopped'); }
  function userRewarded() { log('rewarded'); }
  function adSkipped() { log('ad skipped'); }
  function notificationSets(allowed) { log('notifications', allowed); }
  function error(title, text) { log(title, text); }
  function switchAlert(title, text) { log(title, text); }
  function createSwitch(texts, buttons) { log(texts.join(': ')); }
</script>
</body></html>`;

const server = http.createServer((req, res) => {
  const path = new URL(req.url, 'http://localhost').pathname;
  if (path === '/check') {
    res.writeHead(200, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify({ status: 'success' }));
  } else if (path === '/') {
    res.writeHead(200, { 'Content-Type': 'text/html; charset=utf-8' });
    res.end(page);
  } else {
    res.writeHead(404);
    res.end();
  }
});

// Unmasked server frame; payloads here are under 126 bytes.
function frame(opcode, payload) {
  return Buffer.concat([Buffer.from([0x80 | opcode, payload.length]), payload]);
}

server.on('upgrade', (req, socket) => {
  const key = req.headers['sec-websocket-key'];
  if (!key) return socket.destroy();
  const accept = crypto.createHash('sha1').update(key + '258EAFA5-E914-47DA-95CA-C5AB0DC85B11').digest('base64');
  socket.write('HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n' +
    `Sec-WebSocket-Accept: ${accept}\r\n\r\n`);
  socket.write(frame(0x1, Buffer.from(`Preparing the stream (web app ${pkg.version})`)));
  socket.end(frame(0x8, Buffer.from([0x03, 0xe8])));
});

server.listen(PORT, '127.0.0.1', () => console.log(`web app ${pkg.version} listening on ${PORT}`));
