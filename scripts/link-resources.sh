#!/usr/bin/env bash
# Puts the classes of every AAR dependency on the class path and links the app's resources with
# theirs through Debian's aapt, which writes R for the app and for each library.
# Usage: link-resources.sh <build directory>
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar-parts"
res_args=() packages=()
# A class that stubs/android/java gives anew replaces the library's own copy.
replaced=()
while IFS= read -r f; do
  c=${f#"$root/stubs/android/java/"}; c=${c%.java}
  replaced+=("$c.class" "$c\$*.class")
done < <(find "$root/stubs/android/java" -name '*.java' 2>/dev/null)
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar-parts/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes" -x "META-INF/*" "${replaced[@]}" || [ $? -eq 11 ]; fi
  done
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
app_res=()
[ -d "$root/src/main/res" ] && app_res=(-S "$root/src/main/res")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$extra"
# The app keeps its own Manifest.java for the permission that aapt would write again.
rm -f "$out/generated-sources/r/com/ixdatra/ixdatra/ixdatra_native_android/Manifest.java"
mkdir -p "$out/classes/com/android/tools"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.ixdatra.ixdatra.ixdatra_native_android
PROPS
