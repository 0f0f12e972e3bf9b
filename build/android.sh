#!/bin/bash
# Unpacks the classes of the AARs that Maven fetched (androidx.test's onto the test class path),
# links the app's resources with theirs by Debian's aapt into R.java and target/resources.ap_,
# and tells Robolectric where those are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=() pkgs=()
for aar in "$target"/aars/*.aar; do
    aar_dir=${aar%.aar}
    unzip -qo "$aar" -d "$aar_dir"
    out=$target/classes
    case $aar_dir in */androidx.test.*) out=$target/test-classes ;; esac
    [ -f "$aar_dir/classes.jar" ] && unzip -qo "$aar_dir/classes.jar" -d "$out"
    [ -d "$aar_dir/res" ] && res+=(-S "$aar_dir/res")
    [ -s "$aar_dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar_dir/AndroidManifest.xml")")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
END
