#!/usr/bin/env bash
# Build step run by Maven (maven-antrun-plugin): puts the AARs' classes on the class paths and,
# for "main", links the app's and the AARs' resources with Debian's aapt, making R for the app and
# for each library package, and the resources file that Robolectric loads.
set -euo pipefail
scope=$1
target=target
aars=$target/aars/$scope
work=$target/aar-unpacked/$scope
if [ "$scope" = main ]; then classes=$target/classes; else classes=$target/test-classes; fi
mkdir -p "$classes" "$work"
res_args=()
packages=()
while IFS= read -r aar; do
  rel=${aar#"$aars"/}
  # The test scope holds the main AARs too: those are on the class path already.
  if [ "$scope" = test ] && [ -f "$target/aars/main/$rel" ]; then continue; fi
  dir=$work/${rel%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$classes" && jar xf "$OLDPWD/$jar" && rm -rf META-INF)
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done < <(find "$aars" -name '*.aar' | sort)

[ "$scope" = main ] || exit 0
gen=$target/generated-sources/aapt
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
