#!/bin/sh
# Builds the stand-in libadapter.so (zinnia_adapter.c beside this file) into the directory given,
# by default the current one. Needs gcc, a JDK and Debian's libzinnia-dev.
set -e
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "${1:-.}/libadapter.so" "$(dirname "$0")/zinnia_adapter.c" -lzinnia
