#!/bin/bash
# Builds the program's native libraries for this host (the JVM, Arm or x86) with gcc. Called by
# the build: tools/natives.sh <target dir> <java home>. Each folder src/main/cpp/<name>/, with its
# stand-ins under stubs/cpp/<name>/, becomes <target>/natives/lib<name>.so; a file "libs" in the
# folder lists the system libraries it links.
set -e
root="$(cd "$(dirname "$0")/.." && pwd)"
out="$1/natives"
jdk="$2"
mkdir -p "$out"
for dir in "$root"/src/main/cpp/*/; do
  name=$(basename "$dir")
  srcs=("$dir"*.c)
  [ -d "$root/stubs/cpp/$name" ] && srcs+=("$root/stubs/cpp/$name"/*.c)
  libs=()
  [ -f "$dir/libs" ] && read -ra libs < "$dir/libs"
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" "${srcs[@]}" "${libs[@]}" -o "$out/lib$name.so"
done
