#!/usr/bin/env bash
# Starts the game stand-in in the working folder (the game folder, with config/ and world/ in it):
#   bash /path/to/run.sh fabric|neoforge [player ...]
# then type commands, one a line, as the server console; "stop" or end of input saves and quits.
# Build first with: mvn -B package -DskipTests
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
loader=$1
shift
classpath="$here/stubs/target/stubs-1.0.jar:$here/stubs/target/lib/*"
for mod in "$here"/00*_cursesrevamped/target/classes; do
    classpath="$classpath:$mod"
done
exec java -javaagent:"$here/stubs/target/stubs-1.0.jar=$loader" -cp "$classpath" standin.host.Main "$@"
