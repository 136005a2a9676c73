#!/usr/bin/env bash
# Unpacks each AAR that Maven copied (classes.jar and res), then has Debian's aapt make R and the
# resource package that Robolectric loads. Called by the pom (generate-sources).
set -euo pipefail
target=$1
framework=${2:-/usr/share/android-framework-res/framework-res.apk}
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [ ! -d "$dir" ]; then mkdir -p "$dir" && (cd "$dir" && jar xf "$aar"); fi
  # Robolectric's androidx.test:monitor is a test library; the rest is the app's.
  case $name in monitor|espresso-idling-resource) out=$target/test-classes ;; *) out=$target/classes ;; esac
  (cd "$out" && jar xf "$dir/classes.jar")
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
done
packages=$(for m in "$aars"/*/AndroidManifest.xml; do
  [ -d "$(dirname "$m")/res" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m"; done | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -A src/main/assets -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.torreto.gallerylocker
PROPS
