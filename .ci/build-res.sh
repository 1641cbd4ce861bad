#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aars into
#  - classes in target/classes (so kotlinc, javac and surefire see them),
#  - R.java for the app and every AAR package that has resources (target/generated-sources/r),
#  - target/app.ap_ (compiled resources + manifest) and Robolectric's test_config.properties.
# Usage: build-res.sh <project basedir> <project build dir>
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk   # apt-get install aapt android-framework-res
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
gen=$out/generated-sources/r
manifest=$base/src/main/AndroidManifest.xml
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
rm -rf "$out/aar" "$gen"; mkdir -p "$out/aar" "$out/classes" "$gen"
res=(-S "$base/src/main/res"); pkgs=()   # first -S wins: app, then AARs (alphabetical)
for f in "$out"/aars/*.aar; do
  d=$out/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out/classes"; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")   # library R classes are made here
done
# aapt2-only syntax in AAR values: <id name="x"/> -> <item type="id" name="x"/>
sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$out"/aar/*/res/values*/*.xml
# android:lStar (API 31, androidx.core >= 1.7) is not in API-29 framework-res: declare a local attr
# android_lStar instead, so R.styleable.ColorStateListItem_android_lStar still exists
sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' "$out"/aar/*/res/values/values.xml
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res[@]}" "${assets[@]}" -I "$fw" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F "$out/app.ap_"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$out/app.ap_
android_custom_package=$(pkg_of "$manifest")
EOF
