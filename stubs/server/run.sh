#!/usr/bin/env bash
# Runs a command with the vendor stand-in server up on this machine (ports 80 and 443: run as root),
# then stops the server.   Usage: bash stubs/server/run.sh mvn -q test
set -euo pipefail
cd "$(dirname "$0")/../.."
bash src/build/test-tls.sh target >/dev/null 2>&1
mkdir -p target/vendor-server
python3 stubs/server/vendor_server.py --p12 target/test-tls/server.p12 --log target/vendor-server \
  > target/vendor-server.out 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null' EXIT
for _ in $(seq 100); do grep -q ready target/vendor-server.out && break; sleep 0.1; done
"$@"
