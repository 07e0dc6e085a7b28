#!/usr/bin/env bash
# Starts the app under Robolectric, its host here, with the stand-ins; it stays up SECONDS (default 120).
cd "$(dirname "$0")/.." && exec bash stubs/with-backend.sh mvn -q test -Dtest=LauncherHost -Dhost.seconds="${1:-120}"
