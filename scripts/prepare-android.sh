#!/bin/bash
# Build step run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aar,
# runs aidl and aapt (Debian's), and writes the file through which Robolectric finds the resources.
set -e
root=$(pwd)
main=$root/src/main
target=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" \
    "$target/generated-sources/r" "$target/generated-sources/aidl"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

for file in $(find "$main/aidl" -name '*.aidl'); do
    grep -q '^parcelable' "$file" && continue
    aidl -I"$main/aidl" -o"$target/generated-sources/aidl" "$file"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${res_args[@]}" \
    -A "$main/assets" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    ${extra:+--extra-packages "$extra"}

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_merged_resources=$main/res
android_merged_assets=$main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.transsion.tudcui
PROPS
