#!/bin/bash
# usage: aapt2.sh BASEDIR APP_PACKAGE GIVEN_R_FILES...
# Debian's aapt2 (package 'aapt', Android 10) against the API 29 framework-res.apk:
#  compile app res + each unpacked AAR's res (target/aars/*, made aapt2-10-safe by fixres.py),
#  link them with the hand-kept R ids pinned by --stable-ids, generate the library R classes
#  (--extra-packages), drop aapt2's copies of the hand-kept R classes, and write Robolectric's
#  binary-resources config (com/android/tools/test_config.properties) onto the test class path.
set -euo pipefail
B=$(cd "$1" && pwd); PKG=$2; shift 2
T=$B/target; TOOLS=$(cd "$(dirname "$0")" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r; C=$T/aapt2-compiled
rm -rf "$GEN"; mkdir -p "$GEN" "$C" "$T/test-classes/com/android/tools"
GIVEN=(); for f in "$@"; do GIVEN+=("$B/$f"); done
OVL=(); PKGS=()
# libraries: lowest priority first (dependencies before dependents is not known here; alphabetical)
for d in "$T"/aars/*/; do
  n=$(basename "$d"); [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    if [ ! -f "$C/$n.zip" ] || [ "$d" -nt "$C/$n.zip" ]; then
      python3 "$TOOLS/fixres.py" "$d/res" "$T/aar-res/$n"
      aapt2 compile --dir "$T/aar-res/$n" -o "$C/$n.zip"
    fi
    OVL+=(-R "$C/$n.zip")
  fi
  if [ -s "$d/R.txt" ] && [ "$p" != "$PKG" ]; then PKGS+=("$p"); fi
done
# R names a style "A.B" as A_B: the real style names let r2stable.py pin them
grep -rhoE '<style name="[^"]+"' "$B/src/main/res" "$T/aar-res" | cut -d'"' -f2 | sed 's|^|style/|' | sort -u > "$T/style-names.txt"
python3 "$TOOLS/r2stable.py" "$T/stable-ids.txt" "$PKG" "${GIVEN[@]}" --names "$T/style-names.txt"
rm -f "$C/app.zip"
if [ -d "$B/src/main/res" ]; then aapt2 compile --dir "$B/src/main/res" -o "$C/app.zip"; OVL+=(-R "$C/app.zip"); fi
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt2 link -o "$T/resources.ap_" -I "$FW" --manifest "$B/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${OVL[@]}" "${ASSETS[@]}" --java "$GEN" --extra-packages "$EXTRA" --non-final-ids \
  --stable-ids "$T/stable-ids.txt" --output-text-symbols "$T/R.txt"
for f in "$@"; do rm -f "$GEN/${f#src/main/java/}"; done
python3 "$TOOLS/patch_r.py" "$GEN" $(ls "$T"/aar-res/*.removed-attrs 2>/dev/null)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=${ASSETS[1]:-$B/src/main/assets}
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
echo "aapt2: ${#OVL[@]} -R args, $(echo "$EXTRA" | tr ':' '\n' | wc -l) extra packages"
