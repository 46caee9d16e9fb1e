#!/usr/bin/env bash
# Unpacks the AARs onto the class paths and links the app's resources with aapt2 (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/android/compiled" "$T/android/assets" "$T/generated-sources/aapt"

unpack() { # aar, class folder
  local aar=$1 dir name
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  if [ ! -f "$dir/.unpacked" ]; then
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$2"
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$2"; done
    touch "$dir/.unpacked"
  fi
  echo "$dir"
}

runtime=$(tr ':' '\n' < "$T/aar-runtime.txt" | grep . || true)
libs=()
for aar in $runtime; do libs+=("$(unpack "$aar" "$T/classes")"); done
for aar in $(tr ':' '\n' < "$T/aar-test.txt" | grep . || true); do
  grep -qxF "$aar" <<< "$runtime" || unpack "$aar" "$T/test-classes" > /dev/null
done

links=() packages=()
for dir in "${libs[@]}"; do
  name=$(basename "$dir")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$T/android/compiled/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$T/android/compiled/$name.zip"
    links+=(-R "$T/android/compiled/$name.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ "$pkg" = androidx.recyclerview ] || packages+=("$pkg")
  fi
done
rm -f "$T/android/compiled/app.zip"
aapt2 compile --dir src/main/res -o "$T/android/compiled/app.zip"
rm -rf "$T/generated-sources/aapt"/*
aapt2 link --auto-add-overlay --warn-manifest-validation -I "$FW" --manifest src/main/AndroidManifest.xml \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" --java "$T/generated-sources/aapt" \
  -o "$T/android/resources.ap_" "${links[@]}" -R "$T/android/compiled/app.zip"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/android/assets
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.lorrorio.gminy
PROPS
