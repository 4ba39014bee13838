#!/bin/bash
# Generates R.java for the app and the library packages, and the resource APK that
# Robolectric loads, with Debian's aapt. Called by the build: tools/aapt.sh <target dir>
set -e
root="$(cd "$(dirname "$0")/.." && pwd)"
target="$1"
gen="$target/generated-sources/aapt"
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$gen" && mkdir -p "$gen" "$target/robolectric-config/com/android/tools"
res=(-S "$root/src/main/res")
pkgs=()
for aar in "$root"/target/aar/*/; do
  case "$aar" in */test-*) continue ;; esac
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
  [ -f "$aar/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  # androidx.cardview keeps the R.java of the first commit.
  [ -n "$p" ] && [ "$p" != androidx.cardview ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --custom-package com.sydalix.qoocam --extra-packages "$extra" \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$fw" -J "$gen" -F "$target/resources.ap_"
cat > "$target/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.sydalix.qoocam
PROPS
