#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support-library AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class paths, and runs
# aapt for the R classes, the resource package and Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "$t/aar/$name"
    (cd "$t/aar/$name" && jar xf "$aar")
    dest=$t/classes
    case $name in androidx.test*) dest=$t/test-classes ;; esac
    if [ -f "$t/aar/$name/classes.jar" ]; then (cd "$dest" && jar xf "$t/aar/$name/classes.jar"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
    -S "$t/aar/com.android.support.appcompat-v7/res" -S "$t/aar/com.android.support.support-compat/res" \
    -S "$t/aar/com.android.support.coordinatorlayout/res" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:com.elnevex.general:com.elnevex.myashampoologin
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$base/src/main/AndroidManifest.xml" "$t/resources.ap_" \
    > "$t/test-classes/com/android/tools/test_config.properties"
