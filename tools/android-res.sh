#!/usr/bin/env bash
# Unpacks the AARs that Maven listed (target/aars-*.txt): their classes go into target/classes
# (test-only ones into target/test-classes), their res/ into a fixed-up copy that Debian's aapt v1
# links with the app's res/ into R.java sources and target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$target/.." && pwd)
work=$target/aars
rm -rf "$work" "$target/generated-sources/aapt"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/aapt" "$target/assets"

tr ':' '\n' < "$target/aars-main.txt" | sed '/^$/d' | sort -u > "$work/main.lst"
tr ':' '\n' < "$target/aars-test.txt" | sed '/^$/d' | sort -u | comm -23 - "$work/main.lst" > "$work/test.lst"

unpack() { # aar, classes dir
    local dir=$work/$(basename "$1" .aar)
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    return 0
}

res_args=()
packages=()
while read -r aar; do
    unpack "$aar" "$target/classes"
    dir=$work/$(basename "$aar" .aar)
    if [ -d "$dir/res" ]; then
        cp -r "$dir/res" "$dir/res-fixed"
        # aapt v1 can't read what newer tools write into values files
        find "$dir/res-fixed" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
            s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
            s/<attr name="(android:[^"]+)" format="[^"]*"\s*>/<attr name="$1">/g;
            s/<attr format="[^"]*" name="(android:[^"]+)"\s*>/<attr name="$1">/g;
            s/<attr name="(android:[^"]+)" format="[^"]*"\s*\/>/<attr name="$1"\/>/g;
            s/<attr format="[^"]*" name="(android:[^"]+)"\s*\/>/<attr name="$1"\/>/g;
            s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g;'
        res_args+=(-S "$dir/res-fixed")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done < "$work/main.lst"
while read -r aar; do
    unpack "$aar" "$target/test-classes"
done < "$work/test.lst"

# aapt v1 resolves @id/x only after a @+id/x: declare every id the libraries use
mkdir -p "$work/ids/values"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "$work"/*/res-fixed 2>/dev/null | sed 's#@+id/##' | sort -u \
        | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$work/ids/values/aar_ids.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -S "$work/ids" -I "$framework" --auto-add-overlay --max-res-version 29 \
    --extra-packages "$extra" -J "$target/generated-sources/aapt" -F "$target/resources.ap_"

# R.java is mostly javadoc; without it javac is much faster
find "$target/generated-sources/aapt" -name R.java -print0 | xargs -0 perl -0pi -e 's#/\*\*.*?\*/##gs'
