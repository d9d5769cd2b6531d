#!/bin/bash
# Called by Maven (generate-sources) with the target folder. Maven puts no AAR on a class path, so
# this unpacks each AAR that the dependency plugin copied: its classes go into target/classes (test
# AARs into target/test-classes) and its resources to Debian's aapt, which makes R for the app and
# for each library package and the resource table. Then it writes Robolectric's test_config.
set -euo pipefail
t=$1
base=$(dirname "$t")
res=()
pkgs=()
for scope in main test; do
    out=$t/classes
    [[ $scope == test ]] && out=$t/test-classes
    mkdir -p "$out"
    for aar in "$t"/aars/$scope/*.aar; do
        d=$t/aar/$(basename "$aar" .aar)
        rm -rf "$d"
        mkdir -p "$d"
        unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [[ -f $jar ]] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
        done
        [[ $scope == main ]] || continue
        [[ -d $d/res ]] && res+=(-S "$d/res")
        [[ -s $d/R.txt ]] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    done
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=dz.walidabel.ego\n' \
    "$base/src/main/AndroidManifest.xml" "$t/resources.ap_" >"$t/test-classes/com/android/tools/test_config.properties"
