#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class paths, and links the app's
# and the AARs' resources with Debian's aapt into R.java and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack_classes() { # $1 = aar, $2 = class folder
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$2" >/dev/null 2>&1 || true; }
  done
  rm -rf "$tmp"
}

mkdir -p $T/classes $T/test-classes $T/aar/res $T/generated-sources/r
if [ ! -f $T/aar/classes.stamp ] || [ pom.xml -nt $T/aar/classes.stamp ]; then
  for aar in $T/aar/main/*.aar; do unpack_classes "$aar" $T/classes; done
  for aar in $T/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || unpack_classes "$aar" $T/test-classes
  done
  touch $T/aar/classes.stamp
fi

res_args=() packages=(com.solvezo.callscreen)
for aar in $T/aar/main/*.aar; do
  name=$(basename "$aar" .aar) dir=$T/aar/res/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    # aapt 1 does not read the short <id name="..."/> form in values files.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
