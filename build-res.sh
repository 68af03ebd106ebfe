#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks the AARs (classes to the class paths, res/ to aapt),
# then makes R and the resource package that Robolectric loads.
# Arguments: framework-res.apk, the ':'-separated library packages whose classes read their own R.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
for f in $T/aar-files/*.aar $T/test-aar-files/*.aar; do
    [ -f "$f" ] || continue
    d=$T/aar/$(basename "$f" .aar)
    out=$T/classes
    case $f in *test-aar-files*) out=$T/test-classes;; esac
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
done
# aapt v1 rejects these forms of newer AAR resources
find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find $T/aar/material-*/res -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
res="-S src/main/res"
for r in $T/aar/*/res; do
    # support-compat 28 is there for its classes; its res clashes with androidx.core's
    if [ -d "$r" ] && [[ $r != *support-compat* ]]; then res="$res -S $r"; fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$1" $res \
    -J $T/generated-sources/r --extra-packages "$2" -F $T/resources.ap_
