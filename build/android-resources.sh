#!/bin/sh
# Unpacks the support-library AARs onto the classpath, runs Debian's aapt to make the R classes and
# the resource table, and writes the file through which Robolectric finds them.
set -e
base="$1"
out="$2"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=""
packages=""
for aar in "$out"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # exit 11: the jar holds nothing outside META-INF
      [ ! -e "$jar" ] || unzip -q -o "$jar" -d "$out/classes" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args="$res_args -S $dir/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
# Robolectric's own AAR dependencies (androidx.test) go on the test classpath only.
for aar in "$out"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  unzip -p "$aar" classes.jar > "$out/test-aar.jar"
  unzip -q -o "$out/test-aar.jar" -d "$out/test-classes" -x 'META-INF/*' || [ $? -eq 11 ]
done
rm -f "$out/test-aar.jar"
rm -rf "$out/generated-sources/r"/*
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res_args \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "${packages#:}"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.maumeesupply.oetouch
PROPS
