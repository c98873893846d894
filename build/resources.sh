#!/usr/bin/env bash
# Android resources for the Maven build: puts each AAR's classes on the class path (target/classes,
# test-only AARs in target/test-classes), runs Debian's aapt over the app's and the libraries'
# resources to generate R and the resource APK, and tells Robolectric where they are.
set -euo pipefail
framework=$1
target=target
mkdir -p $target/classes $target/test-classes/com/android/tools $target/generated-sources/r

for kind in aar aar-test; do
    for file in $target/$kind/*.aar; do
        dir=${file%.aar}
        [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
    done
done

unjar() { # $1 = unpacked AAR folder, $2 = where its classes go
    [ -f "$1/classes.jar" ] && unzip -qo "$1/classes.jar" -d "$2"
    for j in "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    return 0
}

res=(-S src/main/res -S stubs/res)
packages=com.dramerio.upb:com.afollestad.materialdialogs
for aar in $target/aar/*/; do
    unjar "$aar" $target/classes
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages="$packages:$pkg"
done
for aar in $target/aar-test/*/; do unjar "$aar" $target/test-classes; done

aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
    -J $target/generated-sources/r -F $target/resources.ap_

cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.dramerio.upb.parent
PROPS
