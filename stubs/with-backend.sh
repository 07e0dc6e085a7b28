#!/usr/bin/env bash
# Runs a command with the backend and push stand-in (stubs/backend) up on 127.0.0.1:18480:
# it starts the stand-in unless one answers there already, and stops what it started.
set -euo pipefail
cd "$(dirname "$0")/.."
up() { (exec 3<>/dev/tcp/127.0.0.1/18480) 2>/dev/null; }
if ! up; then
  (cd stubs/backend && npm ci --no-audit --no-fund --silent)
  node stubs/backend/server.js > "${BACKEND_LOG:-/tmp/backend-stand-in.log}" 2>&1 &
  backend=$!
  trap 'kill $backend' EXIT
  for _ in $(seq 100); do up && break; sleep 0.1; done
fi
"$@"
