#!/usr/bin/env bash
# Quick compile check of all Java sources (Kotlin not compiled): prints errors for files matching $1.
cd "$(dirname "$0")/.."
[ -f /tmp/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=/tmp/cp.txt >/dev/null
out=$(mktemp -d)
javac -proc:none -nowarn -Xmaxerrs 50000 -d "$out" -cp "$(cat /tmp/cp.txt):target/classes" \
  $(find src/main/java stubs/java target/generated-sources/r -name '*.java' 2>/dev/null) 2>&1 | grep -A3 -E "${1:-.}[^ ]*\.java:[0-9]+: error" 
rm -rf "$out"
