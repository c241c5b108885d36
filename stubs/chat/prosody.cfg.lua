-- Stand-in for the app's chat server (NetConfig.CHAT_SERVER, an XMPP server on port 5222 with
-- TLS required): Debian's prosody, on loopback only, for the chat host "localhost". setup.sh
-- copies this file to /tmp/veltenix-chat, makes the certificate there and starts prosody.
-- Accounts (user id, password = login token) are made by the backend stand-in
-- (stubserver.XmppAccounts) whenever it issues a token.
local run = "/tmp/veltenix-chat"

pidfile = run .. "/prosody.pid"
data_path = run .. "/data"
certificates = run .. "/certs"
log = { info = run .. "/prosody.log" }
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true

modules_enabled = { "roster", "saslauth", "tls", "disco", "offline", "ping" }
modules_disabled = { "s2s" }
authentication = "internal_hashed"
allow_registration = false

VirtualHost "localhost"
