#!/usr/bin/env bash
# Build step run by Maven (generate-sources), from target/: unpacks each AAR that
# maven-dependency-plugin copied to target/aars, puts its classes on the class path
# (target/classes; androidx.test monitor on the test class path), makes R and the resource
# package with Debian's aapt, and writes Robolectric's test_config.properties.
# Arguments: project dir, generated R dir, framework-res.apk
set -e
base=$1; rdir=$2; framework=$3
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d"; (cd "$d" && jar xf "../../$f")
  # this aapt rejects <id name="x"/> in values.xml
  [ -f "$d/res/values/values.xml" ] && sed -i 's/<id name=/<item type="id" name=/g' "$d/res/values/values.xml"
  out=classes; [ "$d" = aar/monitor ] && out=test-aar-classes
  if [ -f "$d/classes.jar" ]; then mkdir -p $out; (cd $out && jar xf "../$d/classes.jar"); fi
done
res=(); pk=
for d in aar/*; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p "$rdir"
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" --auto-add-overlay -I "$framework" -J "$rdir" -F app.ap_ --extra-packages "${pk#:}"
mkdir -p test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.wellelio.mittkorkort\n' \
  "$base/src/main/AndroidManifest.xml" "$PWD/app.ap_" > test-classes/com/android/tools/test_config.properties
