#!/bin/bash
# Android build steps Maven lacks, run by maven-antrun-plugin from the project root.
#   main: unpack target/aar/*.aar into target/classes, aapt -> target/generated-sources/r + target/resources.ap_
#   test: unpack test-only AARs (target/aar-test) into target/test-classes, write Robolectric's test_config.properties
set -euo pipefail
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# AARs whose res are left out (their styles name parents we do not have, their classes never read R)
SKIP_RES=" com.blankj.utilcode "
T=$PWD/target

unpack() { # $1 aar, $2 classes dir
  local d=${1%.aar}
  rm -rf "$d"; mkdir -p "$d" "$2"
  (cd "$d" && jar xf "$1")
  if [ -f "$d/classes.jar" ]; then (cd "$2" && jar xf "$d/classes.jar"); fi
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$2" && jar xf "$j"); done
  rm -rf "$2/META-INF/MANIFEST.MF"
}

if [ "${1:-main}" = main ]; then
  mkdir -p "$T/generated-sources/r" "$T/classes"
  res=(-S src/main/res) pkgs=()
  for a in "$T"/aar/*.aar; do
    [ -f "$a" ] || continue
    unpack "$a" "$T/classes"
    d=${a%.aar}; n=$(basename "$d")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ "$SKIP_RES" != *" $n "* ]]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
  extra=$(IFS=:; echo "${pkgs[*]}")
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$T/resources.ap_"
else
  mkdir -p "$T/test-classes/com/android/tools"
  for a in "$T"/aar-test/*.aar; do
    [ -f "$a" ] && [ ! -f "$T/aar/$(basename "$a")" ] && unpack "$a" "$T/test-classes"
  done
  printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.garreza.peach\n' \
    "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
fi
