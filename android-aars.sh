#!/bin/sh
# Run by Maven (exec-maven-plugin, phase initialize) after maven-dependency-plugin has copied every
# AAR of the project to target/aars. Makes from them what kotlinc, javac and Robolectric need:
#   1. each AAR's classes.jar and libs/*.jar unzipped into target/classes (so on every class path);
#   2. R.java for the app and for every library package, and the resource apk, made by aapt;
#   3. com/android/tools/test_config.properties on the test class path, pointing Robolectric at 2.
set -eu
cd "$(dirname "$0")"
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk   # API 29 framework resources (Debian)
if ! [ -x /usr/bin/aapt ] || ! [ -f $FW ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] && continue
  unzip -qo "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$d" || [ $? -eq 11 ]  # 11: no libs/
  # aapt (v1) does not know aapt2's <id name=".."/>; API-29 framework-res has no android:lStar
  # (API 31): make it a local attr named android_lStar, so that the R field androidx.core reads,
  # R.styleable.ColorStateListItem_android_lStar, still exists.
  find "$d" -path '*/res/values*/*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#' {} +
done
for j in $T/aars/*/classes.jar $T/aars/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qn "$j" -d $T/classes
done
res=""; pkgs=""
for d in $T/aars/*/; do
  [ -d "${d}res" ] || continue
  res="$res -S ${d}res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res -I $FW \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.aries.focuslist
PROPS
