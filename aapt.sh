#!/usr/bin/env bash
# Build step, run by pom.xml before compiling: Maven puts no AAR on a class path and AARs hold no R.
# This unpacks every resolved AAR (listed in target/deps.properties), puts its classes in
# target/classes, and runs aapt once over the app's and the AARs' res/ to make R for each package
# and target/app.apk, the resources and manifest that Robolectric loads.
set -euo pipefail
out=target/aar
rm -rf "$out" target/r && mkdir -p "$out" target/r target/classes
res=() pkgs=()
for aar in $(sed -n 's/^[^=]*\\:aar=//p' target/deps.properties); do
  d="$out/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt 10 reads neither <id name=…/> tags nor android:lStar (newer than its framework-res).
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/' -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$d/res")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -J target/r -F target/app.apk
javac -nowarn -d target/classes $(find target/r -name R.java)
