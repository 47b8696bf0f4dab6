#!/usr/bin/env bash
# Unpacks the AAR libraries onto the class path and compiles the app's resources with theirs through
# Debian's aapt, keeping the ids of the committed R.java; builds the stand-in native library.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/app-res $T/generated-sources/r && mkdir -p $T/aar $T/app-res $T/generated-sources/r $T/classes $T/native
S=()
PKGS=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<declare-styleable/,/<\/declare-styleable>/ { s#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#; s#<attr format="[^"]*" (name="android:)#<attr \1# }' {} +
    find "$d/res" -path '*layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p $T/test-classes
for a in $T/test-aars/*.aar; do unzip -p "$a" classes.jar > $T/test.jar && unzip -q -o $T/test.jar -d $T/test-classes; done
rm -f $T/test.jar
cp -r "${RES:-src/main/res}"/. $T/app-res/
python3 build/public_ids.py src/main/java/uk/co/ixbeza/app/R.java $T/app-res > $T/app-res/values/public.xml
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S $T/app-res "${S[@]}" -I $FW -J $T/generated-sources/r "${A[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
rm -f $T/generated-sources/r/uk/co/ixbeza/app/R.java
gcc -shared -fPIC -o $T/native/libVuforiaSample.so stubs/native/*.c
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=uk.co.ixbeza.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
