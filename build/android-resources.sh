#!/usr/bin/env bash
# Unpacks the support library AARs that Maven copied to target/aars, puts their classes on the
# main (or test) class path, and lets aapt make R for the app and each library package, and the
# resource apk that Robolectric loads.
# Usage: android-resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # kind (main|test), class output folder
  for aar in "$target/aars/$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aars/unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      # Exit code 11: the jar holds nothing but META-INF (support-v4 is such an umbrella).
      if [ -e "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; fi
    done
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

# aapt v1 takes the first match: the app first, then each library before what it depends on.
res=(-S "$base/src/main/res")
for lib in design appcompat-v7 recyclerview-v7 cardview-v7 transition coordinatorlayout \
           support-media-compat support-compat; do
  res+=(-S "$target/aars/unpacked/com.android.support.$lib/res")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" \
  --extra-packages android.support.design:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.v7.cardview:android.support.transition:android.support.coordinatorlayout:android.support.mediacompat:android.support.compat \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
