#!/usr/bin/env bash
# The resource step that Gradle would do for an Android app: unpack the AARs that Maven copied,
# put their classes where javac and the tests find them, make R for the app and every library with
# one aapt call, and tell Robolectric where the resources are.
# Called by the pom: build/resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1 framework=$2
base=$(pwd)
mkdir -p "$target/aar/x" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/assets"
res_args=() packages=()
for aar in "$target"/aar/main/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar/x/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes" || [ $? -eq 11 ]  # 11: nothing but META-INF
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in "$target"/aar/test/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$target/aar/main/$(basename "$aar")" ] && continue
  tmp=$(mktemp -d); unzip -qo "$aar" classes.jar -d "$tmp"
  unzip -qo "$tmp/classes.jar" -x 'META-INF/*' -d "$target/test-classes" || [ $? -eq 11 ]; rm -rf "$tmp"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.mitatra.letsplan
PROPS
