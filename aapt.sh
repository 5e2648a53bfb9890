#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the .aar libraries that Maven copied to target/aars,
# puts their classes on the classpath, makes R and the resources apk with Debian's aapt, and tells
# Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/tmp" "$t/generated-sources/aapt"
res=()
packages=()
for aar in "$t"/aars/main/*.aar "$t"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$t/classes
    if [[ $aar == */test/* ]]; then
        [ -e "$t/aars/main/$name.aar" ] && continue
        out=$t/test-classes
    fi
    dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ "$out" = "$t/classes" ]; then
        # Debian's aapt takes <item type="id"/> where newer libraries write <id/>
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
if ! log=$(aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
        -I /usr/share/android-framework-res/framework-res.apk --min-sdk-version 21 --target-sdk-version 30 \
        --custom-package com.calletor.h_tube --extra-packages "$extra" \
        -J "$t/generated-sources/aapt" -F "$t/resources.ap_" 2>&1); then
    echo "$log" >&2
    exit 1
fi
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.calletor.h_tube
PROPS
