#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class paths and the apklibs' sources into the build, and has
# aapt make R and the resource package.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$base/src/main/assets" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-x" "$t/generated-sources/apklib"
resdirs=(); pkgs=()
for lib in "$t"/aars/*.aar "$t"/aars/*.apklib; do
  [ -f "$lib" ] || continue
  name=$(basename "${lib%.*}"); d="$t/aar-x/$name"
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$lib" -d "$d"; fi
  dest="$t/classes"
  case "$name" in *.monitor-*|*.espresso-*) dest="$t/test-classes";; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  if [ -d "$d/src" ]; then cp -r "$d/src/." "$t/generated-sources/apklib/"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resdirs+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] || [ -d "$d/src" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resdirs[@]}" ${extra:+--extra-packages "$extra"} \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.belvovik
P
