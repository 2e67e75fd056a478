#!/bin/bash
# Puts AAR classes on the class paths and generates R classes from the app's and the AARs' resources.
# Run from the project folder (exec-maven-plugin, generate-sources), after copy-dependencies.
set -euo pipefail

T=$PWD/target
APP_PKG=com.zalraren.zalraren
PKGS=com.tornemex.adr
RES_ARGS=()
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"

# extract <aar folder> <classes folder>
extract() {
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$j" ]; then (cd "$2" && jar xf "$j"); fi
    done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr[^>]*name="android:/s# format="[^"]*"##' \
        -e '/<attr[^>]*name="android:lStar"/d' \
        -e 's# android:lStar="[^"]*"##g' {} +
      RES_ARGS+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then PKGS="$PKGS:$pkg"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

extract "$T/aars/main" "$T/classes"
extract "$T/aars/test" "$T/test-classes"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --custom-package "$APP_PKG" \
  --extra-packages "$PKGS" -F "$T/resources.ap_"

# androidx.core reads ColorStateListItem_android_lStar, dropped above (absent from the API 29 framework).
find "$T/generated-sources/r" -name R.java -exec sed -i -E \
  's#^([[:space:]]*)public static final int ColorStateListItem_lStar *= *(.*);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' {} +

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
