#!/bin/sh
# Starts the stand-ins for the vendor's cloud: Debian's mosquitto as the MQTT broker on
# 127.0.0.1:18830 and CloudStandIn (HTTP 127.0.0.1:18080, gateway UDP 127.0.0.1:12713, CoAP
# 127.0.0.1:5683). Both stop when this script exits or is killed. Arguments go to the server
# (e.g. --gateway GW0001 powers on a gateway with that id).
set -e
here=$(cd "$(dirname "$0")" && pwd)
work=$(mktemp -d)
cat > "$work/mosquitto.conf" <<EOF
listener 18830 127.0.0.1
allow_anonymous true
persistence false
EOF

broker=; server=
stop() {
    trap - EXIT INT TERM
    [ -n "$server" ] && kill "$server" 2>/dev/null || true
    [ -n "$broker" ] && kill "$broker" 2>/dev/null || true
    wait 2>/dev/null || true
    rm -rf "$work"
}
trap stop EXIT
trap 'exit 143' INT TERM

${MOSQUITTO:-/usr/sbin/mosquitto} -c "$work/mosquitto.conf" &
broker=$!
java "$here/CloudStandIn.java" "$@" &
server=$!
wait "$server"
