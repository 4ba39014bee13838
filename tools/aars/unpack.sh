#!/bin/bash
# Unpacks each AAR copied to <aar dir>/files into <aar dir>/<name>/ (classes.jar, res/, ...).
set -e
cd "$1"
for f in files/*.aar; do
  d=$(basename "$f" .aar)
  [ -f "$d/.done" ] && [ "$d/.done" -nt "$f" ] && continue
  rm -rf "$d" && mkdir -p "$d"
  (cd "$d" && jar xf "../$f")
  # An AAR without code still needs a jar on the class path.
  [ -f "$d/classes.jar" ] || (cd "$d" && mkdir -p empty && jar cf classes.jar -C empty . && rmdir empty)
  # Debian's aapt (Android 10) reads neither <id> tags, a new format on a framework
  # attribute nor a forward @id in a layout: write them in the older form.
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  fi
  touch "$d/.done"
done
