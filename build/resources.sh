#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml).
# 1. Unpacks classes.jar (and any libs/*.jar) of every AAR that maven-dependency-plugin copied to target/aars
#    into target/classes, so that javac and the tests see the AARs' classes.
# 2. Compiles the app's resources (src/main/res) and the AARs' resources with aapt2, links them against
#    Debian's framework-res.apk with the pinned ids of src/main/stable-ids.txt, and writes R.java for the
#    app's packages and for each AAR's package into target/generated-sources/r.
#    Robolectric loads target/aapt/resources.ap_ (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R packages the code names besides the manifest's (nl.zallevel.player keeps its own R.java, which aapt2 would write the same).
APP_PACKAGES=nl.melveza.android.ellano:nl.melveza.android.ellano.vertigo:nl.melveza.android.ellano.vertigo.registration:nl.melveza.android:nl.mirofen.android.lib:com.tune:com.sup.vmtv:com.longtailvideo.jwplayer:com.welvelin.dpns.client.android.inbox:app.social

rm -rf $T/aar $T/aapt2c $T/aapt $T/generated-sources/r
mkdir -p $T/aar $T/aapt2c $T/aapt $T/generated-sources/r $T/classes
packages=$APP_PACKAGES
overlays=()
# play-services-analytics 8.4.0 goes last and never overwrites: the 18.x basement classes win.
for aar in $(ls $T/aars/*.aar | grep -v play-services-analytics) $(ls $T/aars/*.aar | grep play-services-analytics || true); do
  name=$(basename "$aar" .aar)
  d=$T/aar/$name
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -n "$jar" -d $T/classes
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o $T/aapt2c/$name.zip
    overlays+=(-R $T/aapt2c/$name.zip)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    packages=$packages:$pkg
  fi
done
aapt2 compile --dir src/main/res -o $T/aapt2c/app.zip
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -o $T/aapt/resources.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  --java $T/generated-sources/r --extra-packages "$packages" --stable-ids src/main/stable-ids.txt \
  --auto-add-overlay "${overlays[@]}" "${assets[@]}" -R $T/aapt2c/app.zip
cp src/main/AndroidManifest.xml $T/aapt/
