#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AAR and apklib dependencies that Maven copied into target/,
# links the app's and the libraries' resources with aapt into R.java and target/resources.ap_,
# writes Robolectric's test_config.properties and compiles the stand-in native libraries of stubs/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/unpacked" "$T/native"

res_args=()
packages=()
unpack_aar() { # $1 aar, $2 classes dir
    local aar=$1 dest=$T/unpacked/$(basename "$1" .aar)
    rm -rf "$dest"; mkdir -p "$dest"
    unzip -q -o "$aar" -d "$dest"
    for j in "$dest"/classes.jar "$dest"/libs/*.jar; do
        [ -f "$j" ] && { unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    if [ -d "$dest/res" ] && [ -n "$(ls -A "$dest/res")" ]; then
        res_args+=(-S "$dest/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -n 1)")
    fi
    return 0
}
for aar in "$T"/aars/*.aar; do unpack_aar "$aar" "$T/classes"; done
for aar in "$T"/test-aars/*.aar; do [ -f "$aar" ] && unpack_aar "$aar" "$T/test-classes"; done

# Chris Banes' PullToRefresh ships as an apklib: its sources join the build, its res is linked.
apklib=$(ls "$T"/aars/*pulltorefresh*.apklib | head -n 1)
rm -rf "$T/apklib/pulltorefresh"; mkdir -p "$T/apklib/pulltorefresh"
unzip -q -o "$apklib" -d "$T/apklib/pulltorefresh"
res_args+=(-S "$T/apklib/pulltorefresh/res")
packages+=(com.handmark.pulltorefresh.library)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    $( [ -d src/main/assets ] && echo -A src/main/assets ) \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.velnorex.makershelper
PROPS

for lib in gnustl_shared qupai-media-thirdparty qupai-media-jni; do
    gcc -shared -fPIC -o "$T/native/lib$lib.so" stubs/native/stub.c
done
