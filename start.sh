#!/usr/bin/env bash
# Starts the program: the backend stand-in on port ${PORT:-8080}, then the app's launcher activity under
# Robolectric; it prints each screen and reads commands (type <id> <text or rating>, click <id or text>[#N], scroll,
# back, quit).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Dport="${PORT:-8080}" \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" contractor.StartKt
