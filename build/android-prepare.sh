#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (classes onto class folders, res to aapt) and runs Debian's aapt,
# which makes R.java for the app and each AAR package, and the resource apk Robolectric loads.
set -euo pipefail
base=$1; target=$2
aar=$target/aar; out=$target/aar-classes; res=$target/aar-res
stamp=$target/aar/.unpacked
if [ ! -f "$stamp" ] || [ "$(ls "$aar"/test)" != "$(cat "$stamp")" ]; then
  rm -rf "$out" "$res"; mkdir -p "$out/main" "$out/test" "$res"
  for f in "$aar"/test/*.aar; do
    name=$(basename "$f" .aar); kind=test
    [ -f "$aar/main/$name.aar" ] && kind=main
    tmp=$(mktemp -d)
    unzip -q -o "$f" -d "$tmp"
    [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$out/$kind" -x 'META-INF/MANIFEST.MF'
    for j in "$tmp"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out/$kind" -x 'META-INF/MANIFEST.MF'; done
    if [ "$kind" = main ] && [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)
      mkdir -p "$res/$pkg"; cp -r "$tmp/res" "$res/$pkg/"
      # aapt v1 does not know the <id name="x"/> shorthand
      find "$res/$pkg/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    fi
    rm -rf "$tmp"
  done
  ls "$aar"/test > "$stamp"
fi
args=(); pkgs=()
for d in "$res"/*/; do pkgs+=("$(basename "$d")"); args+=(-S "$d/res"); done
mkdir -p "$target/generated-sources/r" "$target/android"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$target/generated-sources/r" -F "$target/android/resources.ap_"
