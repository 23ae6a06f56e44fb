#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin fetched, puts their classes in target/classes,
# and makes R (the app's and each library's) and target/resources.ap_ with Debian's aapt.
# Usage: scripts/aapt.sh <target dir>
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-aars/classes"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$target/classes" >/dev/null 2>&1
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages+=("$pkg")
done
for aar in "$target"/test-aars/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
  unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/test-aars/classes" >/dev/null 2>&1
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  --extra-packages "$extra"

# Robolectric reads the resources through this file on the test class path.
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=cn.brilelix.oa
PROPS
