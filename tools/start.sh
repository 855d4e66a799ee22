#!/usr/bin/env bash
# The app's start: builds if needed, starts the stand-ins and runs MainActivity in Robolectric
# (src/test/java/com/dorvetia/app/AppStart.java). Prints the page loaded, the header and the dock,
# and writes target/app-start.png. The stand-ins listen on port 443, so run it as root.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -d node_modules/@capacitor/android ] || npm ci --no-audit --no-fund
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
