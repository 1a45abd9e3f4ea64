#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin copied every AAR to target/aars/.
# 1) each AAR's classes.jar (+ libs/*.jar) unzipped into target/classes (javac + surefire see it)
# 2) aapt: R.java for the app and for each library package + target/resources.ap_ (for Robolectric)
# 3) target/classes/com/android/tools/test_config.properties (how Robolectric finds the resources)
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T"/aars/*/ "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/classes/com/android/tools"
res=() assets=() pkgs=()
for a in "$T"/aars/*.aar; do
  d=${a%.aar}; unzip -q "$a" -d "$d"; rm "$a"   # rm: so that a stale AAR never lingers here
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")   # aapt2's <id name=".."/> shorthand is unknown to aapt 1:
    sed -i 's|<id name=|<item type="id" name=|g' "$d"/res/values*/*.xml 2>/dev/null || true
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ZenneZo.blemishremover
PROPS
