#!/bin/sh
# Run by Maven (antrun, generate-sources) from the project folder. The support library's AARs,
# copied by maven-dependency-plugin, are unpacked: their classes go on the class paths, their res
# and packages to Debian's aapt, which makes R and the resource file that Robolectric reads.
set -e
t=$PWD/target
if [ ! -d "$t/aars" ]; then
  for scope in main test; do
    dest=$t/classes
    if [ $scope = test ]; then dest=$t/test-classes; fi
    mkdir -p "$dest"
    for a in $(find "$t/aar/$scope" -name '*.aar' | sort); do
      d=$t/aars/$scope/$(echo "${a#$t/aar/$scope/}" | tr / _)
      mkdir -p "$d"
      (cd "$d" && jar xf "$a")
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$dest" && jar xf "$j"); fi
      done
    done
  done
fi
ap=$t/app.ap_
gen=$t/generated-sources/r
if [ ! -f "$ap" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer "$ap")" ]; then
  res=""
  pkgs=""
  for d in "$t"/aars/main/*; do
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  done
  rm -rf "$gen"
  mkdir -p "$gen"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    --extra-packages "${pkgs#:}" -J "$gen" -F "$ap"
fi
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=valreTo.Yoga\n' \
  "$PWD/src/main/AndroidManifest.xml" "$ap" > "$t/test-classes/com/android/tools/test_config.properties"
