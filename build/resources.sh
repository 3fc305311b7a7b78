#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, and makes
# every R class and the linked resource table (target/resources.ap_) with aapt.
set -euo pipefail
fw=$1
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
args=() pkgs=()
for a in $t/aars/*.aar $t/test-aars/*.aar; do
  [ -f "$a" ] || continue
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  case $a in $t/test-aars/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
  if [ -d "$d/res" ] && [ $out = $t/classes ]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${args[@]}" -A src/main/assets -I "$fw" --extra-packages "$extra" -F $t/resources.ap_
