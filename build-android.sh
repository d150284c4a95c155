#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aars (classes into target/classes; test-only AARs into target/test-classes), then
# builds R and target/resources.apk with Debian's aapt from the app's and the libraries' res.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes $t/aar $t/generated-sources/r $t/generated-res/values
unpack() { # aar, classes dir
  local d=$t/aar/$(basename "$1" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
  done
  return 0
}
for a in $t/aars/*.aar; do unpack "$a" $t/classes; done
for a in $t/test-aars/*.aar; do unpack "$a" $t/test-classes; done

res=() pkgs=()
for d in $t/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# Fix-ups aapt v1 needs: <id name=".."/> in values, re-declared android: attrs with a format.
find $t/aar -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
# Ids that library layouts use before they are defined.
{ echo '<resources>'
  cat $t/aar/*/R.txt | awk '$2=="id"{print "<item type=\"id\" name=\""$3"\"/>"}' | sort -u
  echo '</resources>'; } > $t/generated-res/values/library_ids.xml

aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -S $t/generated-res -A src/main/assets \
  --custom-package com.dil.pierecipes --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.apk
