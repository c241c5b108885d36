#!/usr/bin/env bash
# Brings up the chat server stand-in (see prosody.cfg.lua): installs Debian's prosody when it is
# missing, makes a self-signed certificate for "localhost" and a Java truststore that trusts it
# (JDK certificates plus this one), and starts prosody on 127.0.0.1:5222 unless it is running.
# Idempotent; runs as root.
set -euo pipefail
RUN=/tmp/veltenix-chat
HERE="$(cd "$(dirname "$0")" && pwd)"

if ! command -v prosody >/dev/null; then
    # the package's own service must not start (it would listen on every interface)
    policy=""
    if [ ! -e /usr/sbin/policy-rc.d ]; then
        printf '#!/bin/sh\nexit 101\n' > /usr/sbin/policy-rc.d && chmod +x /usr/sbin/policy-rc.d
        policy=yes
    fi
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq prosody >/dev/null
    [ -n "$policy" ] && rm -f /usr/sbin/policy-rc.d
fi

mkdir -p "$RUN/data" "$RUN/certs"
cp "$HERE/prosody.cfg.lua" "$RUN/prosody.cfg.lua"
if [ ! -s "$RUN/certs/localhost.crt" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
        -addext subjectAltName=DNS:localhost \
        -keyout "$RUN/certs/localhost.key" -out "$RUN/certs/localhost.crt" 2>/dev/null
    rm -f "$RUN/truststore.jks"
fi
if [ ! -s "$RUN/truststore.jks" ]; then
    cp -L "$(dirname "$(readlink -f "$(command -v keytool)")")/../lib/security/cacerts" "$RUN/truststore.tmp"
    chmod u+w "$RUN/truststore.tmp"
    keytool -importcert -noprompt -alias veltenix-chat -file "$RUN/certs/localhost.crt" \
        -keystore "$RUN/truststore.tmp" -storepass changeit >/dev/null
    mv "$RUN/truststore.tmp" "$RUN/truststore.jks"
fi

listening() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
if ! listening; then
    setsid prosody --config "$RUN/prosody.cfg.lua" >>"$RUN/prosody.out" 2>&1 < /dev/null &
    for _ in $(seq 100); do
        listening && exit 0
        sleep 0.1
    done
    echo "prosody did not start; see $RUN/prosody.log and $RUN/prosody.out" >&2
    exit 1
fi
