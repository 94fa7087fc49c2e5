#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. unpacks each AAR that maven-dependency-plugin copied into target/aar, and puts its classes
#     (and bundled jars) into target/classes, or target/test-classes for the test-only AARs;
#  2. zips the offline H5 pages into the assets and runs Debian's aapt over src/main/res and every AAR's res to make R and target/resources.ap_;
#  3. writes com/android/tools/test_config.properties, where Robolectric looks for the resources.
set -euo pipefail
base=$1
target=$2
aars=$target/aar
out=$target/aar-unpacked
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$out"

res_args=()
packages="com.google.zxinglib:com.stockbrowser.compats:com.teltetec.shell:com.zendevan"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  case "$name" in
    androidx.test.*) dest=$target/test-classes ;;
    *) dest=$target/classes ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done

# assets: src/main/assets, plus one zip for each folder of src/main/zip-assets (the offline H5 pages)
assets=$target/assets
rm -rf "$assets" && mkdir -p "$assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
for d in "$base"/src/main/zip-assets/*/; do
  [ -d "$d" ] && jar --create --no-manifest --file "$assets/$(basename "$d").zip" -C "$d" .
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.veltetor
EOF
