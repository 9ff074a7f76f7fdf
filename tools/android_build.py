#!/usr/bin/env python3
"""Android part of the Maven build, run by exec-maven-plugin in generate-sources.

Maven puts no .aar on a classpath, so this script:
1. unpacks every AAR that maven-dependency-plugin copied (target/aars/main, target/aars/test) and
   unzips its classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes);
2. stages the app's and the AARs' resources with the fixes Debian's aapt (v1) needs;
3. runs aapt to make target/resources.ap_ (the compiled manifest, resources and merged assets that
   Robolectric loads) and R.java for the app and for every library package with resources;
4. writes com/android/tools/test_config.properties for Robolectric onto the test classpath.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
FRAMEWORK = sys.argv[2] if len(sys.argv) > 2 else '/usr/share/android-framework-res/framework-res.apk'
TARGET = os.path.join(BASE, 'target')
UNPACKED = os.path.join(TARGET, 'aar')
STAGED = os.path.join(TARGET, 'res-staged')
ASSETS = os.path.join(TARGET, 'assets')
GEN = os.path.join(TARGET, 'generated-sources', 'r')
APK = os.path.join(TARGET, 'resources.ap_')
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
APP_RES = os.path.join(BASE, 'src', 'main', 'res')
STUBS = os.path.join(BASE, 'stubs', 'libraries')
LSTAR = 0x01010647


def stubbed(member):
    """True for a library class that stubs/libraries replaces: a stub file X.kt in a package folder
    stands in for that folder's X.class and X$*.class."""
    folder, _, name = member.rpartition('/')
    stem = name.split('$')[0].split('.')[0]
    return name.endswith('.class') and os.path.isfile(os.path.join(STUBS, folder, stem + '.kt'))


def unpack_aars():
    """Returns (package, res dir or None, assets dir or None, R.txt or None) per AAR, main ones first."""
    main_dir, test_dir = os.path.join(TARGET, 'aars', 'main'), os.path.join(TARGET, 'aars', 'test')
    main = sorted(os.listdir(main_dir)) if os.path.isdir(main_dir) else []
    test = [a for a in sorted(os.listdir(test_dir)) if a not in main] if os.path.isdir(test_dir) else []
    libs = []
    for name, src, classes in [(a, main_dir, 'classes') for a in main] + [(a, test_dir, 'test-classes') for a in test]:
        out = os.path.join(UNPACKED, name[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(src, name)) as z:
                z.extractall(out)
            jars = [os.path.join(out, 'classes.jar')]
            libs_dir = os.path.join(out, 'libs')
            if os.path.isdir(libs_dir):
                jars += [os.path.join(libs_dir, j) for j in os.listdir(libs_dir) if j.endswith('.jar')]
            for jar in jars:
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        members = [m for m in z.namelist() if not re.search(r'^META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA))$', m)
                                   and not m.endswith('module-info.class') and not stubbed(m)]
                        z.extractall(os.path.join(TARGET, classes), members)
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(out, 'res')
        assets = os.path.join(out, 'assets')
        rtxt = os.path.join(out, 'R.txt')
        libs.append((package,
                     res if os.path.isdir(res) and os.listdir(res) else None,
                     assets if os.path.isdir(assets) else None,
                     rtxt if os.path.isfile(rtxt) else None))
    return libs


def stage(src, dest, lstar):
    """Copies a res folder, rewriting what aapt v1 can't read."""
    for folder in sorted(os.listdir(src)):
        target_folder = re.sub(r'^navigation', 'xml', folder)
        for file in sorted(os.listdir(os.path.join(src, folder))):
            path = os.path.join(src, folder, file)
            out = os.path.join(dest, target_folder, file)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not file.endswith('.xml'):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            text = text.replace('@navigation/', '@xml/')
            if folder.startswith('values'):
                text = re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', text)
                text = re.sub(r'<declare-styleable.*?</declare-styleable>', lambda m: fix_styleable(m.group(0), lstar),
                              text, flags=re.S)
            else:
                text = text.replace('@id/', '@+id/')
            open(out, 'w', encoding='utf-8').write(text)


def fix_styleable(block, lstar):
    name = re.search(r'name="([^"]+)"', block).group(1)
    if re.search(r'<attr name="android:lStar"\s*/>', block):
        lstar.add(name)
        block = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', block)
    # Framework attributes keep no format here, and each stands once.
    seen = set()

    def attr(m):
        attr_name = m.group(1)
        if attr_name.startswith('android:'):
            if attr_name in seen:
                return ''
            seen.add(attr_name)
            return '<attr name="%s"/>' % attr_name
        return m.group(0)
    return re.sub(r'<attr [^>]*?name="(android:[^"]+)"[^>]*?/>', attr, block)


def read_symbols(path):
    """R.txt lines as {(type, name): (java type, value)}, in order."""
    symbols = {}
    for line in open(path, encoding='utf-8'):
        parts = line.strip().split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def add_lstar(symbols, styleables):
    for name in styleables:
        key = ('styleable', name)
        if key not in symbols:
            continue
        ids = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', symbols[key][1])]
        at = len([i for i in ids if i < LSTAR])
        ids.insert(at, LSTAR)
        symbols[key] = ('int[]', '{ ' + ', '.join('0x%08x' % i for i in ids) + ' }')
        for (kind, sym), (jtype, value) in list(symbols.items()):
            if kind == 'styleable' and jtype == 'int' and sym.startswith(name + '_') and int(value) >= at:
                if sym[len(name) + 1:] in ('android_lStar',):
                    continue
                symbols[(kind, sym)] = (jtype, str(int(value) + 1))
        symbols[('styleable', name + '_android_lStar')] = ('int', str(at))


def write_r(package, symbols, names=None):
    kinds = {}
    for (kind, name), (jtype, value) in symbols.items():
        if names is None or (kind, name) in names:
            kinds.setdefault(kind, []).append((name, jtype, value))
    if 'xml' in kinds and names is None:
        navigation = [(n, j, v) for n, j, v in kinds['xml'] if n.startswith('nav_graph')]
        if navigation:
            kinds['navigation'] = navigation
    lines = ['package %s;' % package, '', 'public final class R {']
    for kind in sorted(kinds):
        lines.append('  public static final class %s {' % kind)
        for name, jtype, value in kinds[kind]:
            lines.append('    public static final %s %s = %s;' % (jtype, name, value))
        lines.append('  }')
    lines.append('}')
    out = os.path.join(GEN, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, 'w', encoding='utf-8').write('\n'.join(lines) + '\n')


def main():
    libs = unpack_aars()
    shutil.rmtree(STAGED, ignore_errors=True)
    shutil.rmtree(ASSETS, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(ASSETS)
    lstar = set()
    res_args = []
    if os.path.isdir(APP_RES):
        stage(APP_RES, os.path.join(STAGED, 'app'), lstar)
        res_args += ['-S', os.path.join(STAGED, 'app')]
    for i, (package, res, assets, _) in enumerate(libs):
        if res:
            dest = os.path.join(STAGED, '%03d-%s' % (i, package))
            stage(res, dest, lstar)
            res_args += ['-S', dest]
        if assets:
            shutil.copytree(assets, ASSETS, dirs_exist_ok=True)
    os.makedirs(GEN, exist_ok=True)
    subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                    '--max-res-version', '30', '-M', MANIFEST] + res_args +
                   ['-A', ASSETS, '-I', FRAMEWORK, '-J', GEN,
                    '--output-text-symbols', TARGET, '-F', APK], check=True)
    symbols = read_symbols(os.path.join(TARGET, 'R.txt'))
    add_lstar(symbols, lstar)
    app_package = re.search(r'package="([^"]+)"', open(MANIFEST, encoding='utf-8').read()).group(1)
    write_r(app_package, symbols)
    done = {app_package}
    for package, res, _, rtxt in libs:
        if rtxt and package not in done:
            done.add(package)
            own = set(read_symbols(rtxt))
            own |= {('styleable', n + '_android_lStar') for (k, n) in list(own) if k == 'styleable' and n in lstar}
            write_r(package, symbols, own)
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    open(config, 'w', encoding='utf-8').write('android_resource_apk=%s\n' % APK)


if __name__ == '__main__':
    main()
