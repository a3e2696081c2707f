#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-files, puts their classes on
# the class paths (target/classes) and has aapt compile their resources with the app's into R
# (the app's package and each library's) and into target/resources.ap_, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p target/aar target/classes target/generated-sources/r
res_dirs=() packages=()
for aar in target/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=target/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../aar-files/$name.aar")
    [ -f "$dir/classes.jar" ] && (cd target/classes && jar xf "../aar/$name/classes.jar")
  fi
  [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I "$framework" -J target/generated-sources/r -F target/resources.ap_ ${extra:+--extra-packages "$extra"}
