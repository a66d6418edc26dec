#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, merges resources with Debian's aapt (v1),
# writes Robolectric's test_config.properties and builds libkeys.so.
# usage: android-prep.sh BASEDIR BUILDDIR JAVA_HOME APP_PACKAGE EXTRA_PACKAGES(colon-separated, may be empty)
set -euo pipefail
BASE=$1 T=$2 JH=$3 PKG=$4 EXTRA=${5:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
U=$T/aar-unpacked GEN=$T/generated-sources/aapt STAMP=$T/android-prep.stamp
# up to date? (inputs: pom, this script, manifest, res, C sources of the app and of the stand-ins)
if [ -f "$STAMP" ] && [ -z "$(find "$BASE/pom.xml" "$0" "$BASE/src/main/AndroidManifest.xml" "$BASE/src/main/res" "$BASE/src/main/c" "$BASE/stubs/c" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  echo "android-prep: up to date"; exit 0
fi
# javac inlines R's ids: new R classes mean every Java source is compiled again
rm -rf "$U" "$GEN" "$T/maven-status"; mkdir -p "$U" "$GEN" "$T/classes" "$T/test-classes" "$T/native"

res_args=() libs=()
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$U/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    # library classes go straight into the output dir, so they are on every class path;
    # META-INF/*.kotlin_module must stay (kotlinc needs it for top-level functions)
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    [ $scope = main ] || continue
    # an R class is needed for every library that has resources (R.txt not empty)
    if [ -s "$d/R.txt" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && libs+=("$p=$d/R.txt")
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt v1 links against framework-res of API 29: drop what it cannot parse
      #  - resource dirs for API 30+ (values-v31 etc.)
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
      #  - android:lStar (API 31) in declare-styleable and colour state lists (androidx.core >= 1.7)
      { grep -rlZ 'android:lStar' "$d/res" || true; } | xargs -0 -r perl -0pi -e 's/[ \t]*<attr name="android:lStar"\s*\/>\n?//g; s/\s+android:lStar="[^"]*"//g'
      #  - aapt2-only spellings in values: <id name=x/> and android: attrs given a format again
      { grep -rlZE '<id name=|<attr [^>]*name="android:[^"]*" format=|<attr format="[^"]*" name="android:' "$d/res" || true; } | xargs -0 -r perl -0pi -e \
        's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g; s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g'
      #  - percentages in <dimen> (material 1.12): aapt v1 wants them as a fraction-format item
      { grep -rlZ '<dimen name="[^"]*">[0-9.]*%<' "$d/res" || true; } | xargs -0 -r perl -pi -e \
        's/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g'
      #  - forward references to ids in layouts (aapt v1 wants them declared first): @id/x -> @+id/x
      find "$d/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
      #  - <macro> (material >= 1.6): inline @macro/x references, then drop the macro definitions
      if grep -rqs '<macro ' "$d/res"; then
        perl -0 -e 'my %m; for my $f (@ARGV) { local $/; open F,$f; my $s=<F>; close F; while ($s=~/<macro name="([^"]+)">([^<]*)<\/macro>/g) { $m{$1}=$2 } }
          for my $f (@ARGV) { local $/; open F,$f; my $s=<F>; close F; my $o=$s;
            $s=~s/[ \t]*<macro name="[^"]+">[^<]*<\/macro>\n?//g; $s=~s/\@macro\/([A-Za-z0-9_.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge;
            if ($s ne $o) { open F,">$f"; print F $s; close F } }' $(find "$d/res" -name '*.xml')
      fi
      res_args+=(-S "$d/res")
    fi
  done
done

# aapt: the app package and its own extra packages get a full R.java; every library gets a small
# R.java holding just the symbols its R.txt lists, with the ids aapt gave them (as the Android
# Gradle plugin does: far less to compile than --extra-packages for ~40 library packages)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FW" -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} --output-text-symbols "$T" \
  -F "$T/resources.ap_"
for lib in "${libs[@]}"; do
  p=${lib%%=*} rtxt=${lib#*=}
  [ "$p" = "$PKG" ] && continue
  mkdir -p "$GEN/${p//.//}"
  perl -e '
    my ($pkg, $app, $lib) = @ARGV; my (%v, %types);
    open A, $app or die; while (<A>) { chomp; my ($k, $t, $n, $val) = split / /, $_, 4; $v{"$t $n"} = [$k, $val] } close A;
    open L, $lib or die;
    while (<L>) { chomp; my ($k, $t, $n) = split / /;
      next if $seen{"$t $n"}++;
      my $e = $v{"$t $n"};
      # the android:lStar styleable entries were dropped above; androidx.core reads
      # R.styleable.ColorStateListItem_android_lStar: give it the index of its own lStar attr
      if (!$e && $t eq "styleable" && $n =~ /^(\w+)_android_(\w+)$/) { $e = $v{"$t $1_$2"} }
      next unless $e;
      push @{$types{$t}}, "    public static final $e->[0] $n = $e->[1];" }
    print "package $pkg;\n\npublic final class R {\n";
    for my $t (sort keys %types) { print "  public static final class $t {\n", map("$_\n", @{$types{$t}}), "  }\n" }
    print "}\n";' "$p" "$T/R.txt" "$rtxt" > "$GEN/${p//.//}/R.java"
done

# R classes are compiled here, so kotlinc and javac both see them as classes
"$JH/bin/javac" -nowarn -encoding UTF-8 -d "$T/classes" $(find "$GEN" -name R.java)

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS

# native libraries: the app's own (libkeys.so) and the stand-ins for native engines under stubs/
for c in "$BASE"/src/main/c/*.c "$BASE"/stubs/c/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -O2 -I "$JH/include" -I "$JH/include/linux" -o "$T/native/lib$(basename "$c" .c).so" "$c"
done
echo "android-prep: $(ls "$T/aars/main" | wc -l) main AARs, $(ls "$T/aars/test" 2>/dev/null | wc -l) test AARs, R classes for ${#libs[@]} library packages"
touch "$STAMP"
