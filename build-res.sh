#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar-main and target/aar-test: their classes go
# straight into target/classes (test-only ones into target/test-classes), and their res/ is linked
# with the app's own by aapt, which writes R.java and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")"
root=$PWD
res=()
packages=()
for scope in main test; do
    out=$root/target/classes
    [ $scope = test ] && out=$root/target/test-classes
    mkdir -p "$out"
    for aar in target/aar-$scope/*.aar; do
        name=$(basename "$aar" .aar)
        [ $scope = test ] && [ -e target/aar-main/$name.aar ] && continue
        dir=$root/target/aar/$name
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$root/$aar")
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$j" ] && (cd "$out" && jar xf "$j")
        done
        if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            # aapt v1 knows neither <id> in values nor the API 31 attribute android:lStar
            sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' \
                "$dir"/res/values*/*.xml
            res+=(-S "$dir/res")
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
        fi
    done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_
