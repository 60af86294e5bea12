#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources.
#   1. unzip the AARs that maven-dependency-plugin copied to target/aar-files (and target/test-aar-files)
#      and put their classes.jar (+ libs/*.jar) into target/classes (target/test-classes for test AARs),
#      so kotlinc, javac and surefire see them with no classpath tricks;
#   2. build a small "framework extras" package: the public framework resources of API 30..35 that
#      Debian's framework-res.apk (API 29) lacks (android:lStar, @android:color/system_*, ...),
#      with their real ids read from android.R in the android-all jar; aapt gets it as a second -I;
#   3. aapt: src/main/res + every AAR's res (made aapt-1 compatible by Aapt1Compat.java)
#      -> target/generated-sources/aapt/<app package>/R.java + target/android/resources.ap_,
#      plus one tiny R class per library package whose nested classes extend the app's R classes
#      (same fields as aapt --extra-packages would generate, without 70 copies of a 2.4 MB R.java);
#   4. target/test-classes/com/android/tools/test_config.properties for Robolectric's binary resources mode.
# usage: android-resources.sh <basedir> <build dir> <android-all jar> [aapt] [framework-res.apk]
set -euo pipefail
BASEDIR=$(cd "$1" && pwd)
BUILD=$(mkdir -p "$2" && cd "$2" && pwd)
ANDROID_ALL=$3
AAPT=${4:-aapt}
FRAMEWORK_RES=${5:-/usr/share/android-framework-res/framework-res.apk}
JAVA=${JAVA:-java}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
OUT=$BUILD/android
GEN=$BUILD/generated-sources/aapt

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
[ -f "$ANDROID_ALL" ] || { echo "android-all jar not found: '$ANDROID_ALL'" >&2; exit 1; }

# ---- 1. AARs: unpack each once, copy its classes ---------------------------------------------
unpack() { # $1 dir with .aar files, $2 unpack root, $3 classes dir
  local f d j
  mkdir -p "$2" "$3"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$2/$(basename "$f" .aar)
    [ "$d/.unpacked" -nt "$f" ] && continue
    rm -rf "$d"; mkdir -p "$d"
    unzip -qqo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qqo "$j" -d "$3" 2>/dev/null || [ $? -eq 1 ] || { echo "cannot unzip $j" >&2; exit 1; }  # 1: empty jar
    done
    touch "$d/.unpacked"
  done
  # jar metadata that must not make target/classes look like a module or a multi-release root
  rm -rf "$3/module-info.class" "$3/META-INF/versions" "$3/META-INF/MANIFEST.MF"
}
unpack "$BUILD/aar-files" "$BUILD/aars" "$BUILD/classes"
unpack "$BUILD/test-aar-files" "$BUILD/test-aars" "$BUILD/test-classes"

APP_PKG=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$MANIFEST" | head -1)
APP_R=$GEN/${APP_PKG//.//}/R.java
CONFIG=$BUILD/test-classes/com/android/tools/test_config.properties

# up to date? (nothing in the manifest, res/, assets/, the AARs or src/build newer than the resources apk)
INPUTS=("$MANIFEST" "$BASEDIR/src/build")
for i in "$RES" "$ASSETS" "$BUILD/aar-files"; do [ -e "$i" ] && INPUTS+=("$i"); done
if [ -f "$OUT/resources.ap_" ] && [ -f "$APP_R" ] && [ -f "$CONFIG" ] \
   && [ -z "$(find "${INPUTS[@]}" -newer "$OUT/resources.ap_" -print -quit)" ]; then
  echo "android-resources: up to date"
  exit 0
fi
rm -rf "$OUT" "$GEN"
mkdir -p "$OUT" "$GEN"

# ---- 2. framework extras (API 30..35 public resources missing from framework-res.apk) ---------
X=$OUT/framework-extras
mkdir -p "$X/res/values" "$X/classes"
"$AAPT" dump resources "$FRAMEWORK_RES" \
  | sed -nE 's#^ +spec resource 0x[0-9a-f]+ android:([^/]+)/([^:]+): .*#\1/\2#p' | sort -u > "$X/known.txt"
(cd "$X/classes" && unzip -qqo "$ANDROID_ALL" 'android/R$*.class')
for t in attr id string dimen color bool integer drawable array; do
  [ -f "$X/classes/android/R\$$t.class" ] || continue
  javap -constants -cp "$X/classes" "android.R\$$t" \
    | sed -nE "s/^ *public static final int ([A-Za-z0-9_]+) = (-?[0-9]+);/$t \\1 \\2/p"
done > "$X/sdk.txt"
awk 'NR == FNR { known[$0] = 1; next }
     !(($1 "/" $2) in known) {
       t = $1; n = $2
       if (t == "attr") def = "<attr name=\"" n "\"/>"
       else if (t == "id") def = "<item type=\"id\" name=\"" n "\"/>"
       else if (t == "string") def = "<string name=\"" n "\">" n "</string>"
       else if (t == "dimen") def = "<dimen name=\"" n "\">0dp</dimen>"
       else if (t == "color" || t == "drawable") def = "<" t " name=\"" n "\">#00000000</" t ">"
       else if (t == "bool") def = "<bool name=\"" n "\">false</bool>"
       else if (t == "integer") def = "<integer name=\"" n "\">0</integer>"
       else if (t == "array") def = "<array name=\"" n "\"/>"
       printf "  %s\n  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", def, t, n, $3
     }
     BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
     END { print "</resources>" }' "$X/known.txt" "$X/sdk.txt" > "$X/res/values/extras.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$X/AndroidManifest.xml"
# -x: package id 0x01, like the framework
"$AAPT" package -f -x -M "$X/AndroidManifest.xml" -S "$X/res" -F "$X/framework-extras.apk"

# ---- 3. resources: copy app + AAR res, make them aapt-1 compatible, aapt package -------------
RESCOPY=$OUT/res
mkdir -p "$RESCOPY"
S_ARGS=()
A_ARGS=()
if [ -d "$RES" ]; then cp -r "$RES" "$RESCOPY/app"; S_ARGS+=(-S "$RESCOPY/app"); fi   # first -S wins: app overrides libs
[ -d "$ASSETS" ] && A_ARGS+=(-A "$ASSETS")
PKGS=()
for d in "$BUILD"/aars/*/; do
  d=${d%/}
  pkg=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  [ -d "$d/assets" ] && A_ARGS+=(-A "$d/assets")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  cp -r "$d/res" "$RESCOPY/$(basename "$d")"
  S_ARGS+=(-S "$RESCOPY/$(basename "$d")")
done
"$JAVA" "$BASEDIR/src/build/Aapt1Compat.java" "$RESCOPY"
# the app's own R packages besides $APP_PKG that the code imports
PKGS+=(com.vk.core com.vk.auth.resources com.vk.auth.common.resources com.vk.auth.ui.base resources.design.palette)

# "ResourceType W ... entry count inconsistent" and "Package not found for resource #0101xxxx" are aapt
# noticing the second android package (framework extras); the ids it writes are right.
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" -I "$X/framework-extras.apk" \
  "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -J "$GEN" --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_" 2>&1 | { grep -vE 'ResourceType W|Package not found for resource #01' || true; }
[ -f "$OUT/resources.ap_" ] && [ -f "$APP_R" ] || { echo "aapt failed" >&2; exit 1; }

# library R classes: nested classes extending the app's (made non-final) nested classes
sed -i -E 's/public static final class ([a-z_]+) \{/public static class \1 {/' "$APP_R"
TYPES=$(sed -nE 's/^ *public static class ([a-z_]+) \{/\1/p' "$APP_R")
for pkg in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  [ "$pkg" = "$APP_PKG" ] && continue
  dir=$GEN/${pkg//.//}; mkdir -p "$dir"
  {
    echo "package $pkg;"
    echo "/** Generated by src/build/android-resources.sh: the merged resources, as in $APP_PKG.R. */"
    echo "public final class R {"
    echo "  private R() {}"
    for t in $TYPES; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"
  } > "$dir/R.java"
done

# ---- 4. Robolectric: binary resources from our apk (keys read by DefaultManifestFactory 4.18.1) --
mkdir -p "$(dirname "$CONFIG")"
cat > "$CONFIG" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-resources: R for $APP_PKG + $(printf '%s\n' "${PKGS[@]}" | sort -u | wc -l) library packages, $(( ${#S_ARGS[@]} / 2 )) res dirs -> $OUT/resources.ap_"
